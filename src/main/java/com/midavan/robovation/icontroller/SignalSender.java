/*
 * Abstract extension point over SampleSender that adds no members of its own.
 */
package com.midavan.robovation.icontroller;

public abstract class SignalSender extends SampleSender {

}
