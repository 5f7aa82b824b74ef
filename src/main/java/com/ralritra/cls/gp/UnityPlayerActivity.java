package com.ralritra.cls.gp;

/**
 * Adds nothing. MainActivity extends the com.unity3d.player class, not this one.
 */
public class UnityPlayerActivity extends UnityPlayerNativeActivity
{

}
