/*
 * Declares an empty subclass of the Unity native player activity.
 */
package com.ralritra.cls.gp;

import com.unity3d.player.UnityPlayerNativeActivity;

public class UnityPlayerActivity extends UnityPlayerNativeActivity
{

}
