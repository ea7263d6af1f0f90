// Stand-in for the Baidu map SDK's MapPoi: a named place tapped on the map. The code only names
// the type (in OnMapClickListener.onMapPoiClick), and this placeholder map shows no places.
package com.baidu.mapapi.map;

public class MapPoi {
}
