// Stand-in for the iFlytek speech SDK (cloud TTS), which no registry serves: a synthesis error (null when speech completed).
package com.iflytek.cloud;

/**
 * Empty here; iFlytek's SpeechError carries an error code and a description.
 */
public class SpeechError {
}
