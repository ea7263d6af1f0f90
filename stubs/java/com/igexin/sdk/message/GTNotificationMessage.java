// Stand-in for GeTui's com.igexin.sdk.message.GTNotificationMessage (the GeTui push SDK is not
// served by any registry here): a notification message. The app only names the type.
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
