/*
 * Declares a class that defines no fields or methods.
 */
package com.alveLor.IdleGods.push;

public class NotifyPushServices {
}
