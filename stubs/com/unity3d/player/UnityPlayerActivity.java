// Stand-in for the Unity engine's game activity: a plain Activity with an empty content view.
package com.unity3d.player;

public class UnityPlayerActivity extends UnityPlayerNativeActivity {

}
