/*
 * Thread subclass with no run override and no target, so starting it does nothing.
 */
package cn.dalvovia.smartgj.util;

public class DecodeThread extends Thread {
}
