/*
 * Empty class with no members; it does not implement TaskNotification.
 */
package com.altavex.updowner.progress;

public class UpLoadNotification {
}
