package org.renvaren.app.android.common.fragments;

/**
 * The progress dialog that reports to a ProgressListener (BaseActivity's progress dialog implements it).
 */
public interface ProgressView
{
}
