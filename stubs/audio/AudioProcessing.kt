// Stand-in for the media player library's audio processors and stream format.
package audio

import java.nio.ByteBuffer

interface SampleProcessor {
    companion object {
        val EMPTY_BUFFER: ByteBuffer = ByteBuffer.allocateDirect(0)
    }
}

class RateProcessor : SampleProcessor {
    /**
     * Here both start at 0; the library's processor starts both at 1.
     */
    var speed = 0f
    var pitch = 0f
    lateinit var inputFormat: StreamFormat
    lateinit var outputFormat: StreamFormat
    lateinit var pendingInputFormat: StreamFormat
    lateinit var pendingOutputFormat: StreamFormat
    lateinit var inputBuffer: ByteBuffer
    lateinit var outputBuffer: ByteBuffer
    var pendingSampleRate = 0
}

class StreamFormat(val sampleRate: Int, val channelCount: Int, val encoding: Int) {
    companion object {
        val UNSET = StreamFormat(-1, -1, -1)
    }
}
