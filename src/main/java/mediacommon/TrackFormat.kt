/*
 * An audio track's sample rate, channel count and type strings; mimeType and codecs may be null.
 */
package mediacommon

class TrackFormat(val sampleRate: Int, val channelCount: Int, val mimeType: String?, val codecs: String?)
