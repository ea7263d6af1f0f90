// Stand-in for GeTui's com.igexin.sdk.message.GTCmdMessage (the GeTui push SDK is not served by any
// registry here): the result of an SDK command. The app only names the type.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
