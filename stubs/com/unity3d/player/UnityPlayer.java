// Stand-in for the Unity engine's player class: the engine is not rebuilt here. UnitySendMessage
// prints each message and keeps it for the example and the tests.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

	public static final List<String> messages = new ArrayList<>();

	public static void UnitySendMessage(String obj, String method, String msg) {
		String line = "UnitySendMessage " + obj + "." + method + " " + msg;
		System.out.println(line);
		messages.add(line);
	}
}
