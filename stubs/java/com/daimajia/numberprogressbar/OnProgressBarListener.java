// Stand-in for com.daimajia.numberprogressbar.OnProgressBarListener (the library's Central jar holds
// only sources): told of each change of a NumberProgressBar's progress.
package com.daimajia.numberprogressbar;

public interface OnProgressBarListener {

    void onProgressChange(int current, int max);
}
