/*
 * Translates user SDK action results into listener callbacks. Each handled ActionID sends one code
 * when Status is 0 and another otherwise. Successful actions 1, 3, 4, 5 and 6 first push the user
 * id, name and token to TcyPlugin. Unlisted ids are ignored.
 */
package com.ct108.sdk.tcy;

import com.ct108.plugin.TcyListenerWrapper;
import com.ct108.plugin.TcyPlugin;
import com.ct108.sdk.usercenter.ActionCallback;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.sdk.usercenter.UserData;

public class UserSdkCallback implements ActionCallback{

	@Override
	public void onCompleted(int ActionID, int Status, String Message) {
		// Codes as success/failure: 1→1/2, 2→20/21, 3→18/19, 4, 5 and 6→22/23, 10→24/25, 11→26
		// whatever the status.
		switch (ActionID) {
		case 1:{
			if (Status == 0) {
				String token = UserData.getInstance().getToken();
				// For user type 64, the third-party token replaces the normal token; only actions
				// 1 and 3 make this switch.
				if (UserData.getInstance().getUserType()==64) {
					token = UserData.getInstance().getThirdUserToken();
				}
				// Integer.parseInt requires GetUserId to return a numeric string; otherwise a
				// NumberFormatException escapes before the listener is told.
				TcyPlugin.getInstance().setUserInfo(Integer.parseInt(Ct108UserSdk.GetUserId()), Ct108UserSdk.GetUserName(), token);
				TcyListenerWrapper.getInstance().onCallback(
						1, Message, null);
			} else {
				TcyListenerWrapper.getInstance().onCallback(
						2, Message, null);
			}
		}
			break;
		case 2:{
			if (Status == 0) {
				TcyListenerWrapper.getInstance().onCallback(
						20, Message, null);
			} else {
				TcyListenerWrapper.getInstance().onCallback(
						21, Message, null);
			}
		}
		break;
		case 3:{
			if (Status == 0) {
				String token = UserData.getInstance().getToken();
				if (UserData.getInstance().getUserType()==64) {
					token = UserData.getInstance().getThirdUserToken();
				}
				TcyPlugin.getInstance().setUserInfo(Integer.parseInt(Ct108UserSdk.GetUserId()), Ct108UserSdk.GetUserName(), token);
				TcyListenerWrapper.getInstance().onCallback(
						18, Message, null);
			} else {
				TcyListenerWrapper.getInstance().onCallback(
						19, Message, null);
			}
		}
			break;
		case 4:{
			if (Status == 0) {
				// Actions 4, 5 and 6 share codes 22/23 and always use getToken, so the listener
				// cannot tell them apart.
				TcyPlugin.getInstance().setUserInfo(Integer.parseInt(Ct108UserSdk.GetUserId()), 
						Ct108UserSdk.GetUserName(), UserData.getInstance().getToken());
				TcyListenerWrapper.getInstance().onCallback(
						22, Message, null);
			} else {
				TcyListenerWrapper.getInstance().onCallback(
						23, Message, null);
			}
			
		}
			break;
		case 5:{
			if (Status == 0) {
				TcyPlugin.getInstance().setUserInfo(Integer.parseInt(Ct108UserSdk.GetUserId()), 
						Ct108UserSdk.GetUserName(), UserData.getInstance().getToken());
				TcyListenerWrapper.getInstance().onCallback(
						22, Message, null);
			} else {
				TcyListenerWrapper.getInstance().onCallback(
						23, Message, null);
			}
		}
			break;
		case 6:{
			if (Status == 0) {
				TcyPlugin.getInstance().setUserInfo(Integer.parseInt(Ct108UserSdk.GetUserId()), 
						Ct108UserSdk.GetUserName(), UserData.getInstance().getToken());
				TcyListenerWrapper.getInstance().onCallback(
						22, Message, null);
			} else {
				TcyListenerWrapper.getInstance().onCallback(
						23, Message, null);
			}
		}
			break;
			
		case 10:{
			
			if (Status == 0){
				TcyListenerWrapper.getInstance().onCallback(
						24, Message, null);
			}else{
				TcyListenerWrapper.getInstance().onCallback(
						25, Message, null);
			}
		}
			break;
		case 11:{
			// Sent without checking Status, so success and failure look the same to the listener.
			TcyListenerWrapper.getInstance().onCallback(
					26, Message, null);
		}
			break;
		default:
			break;
		}	
	}
}
