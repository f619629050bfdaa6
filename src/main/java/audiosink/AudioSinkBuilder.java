/*
 * Holds only public mutable fields and no methods, so callers fill and read them directly; nothing
 * here keeps built in step with the other fields.
 */
package audiosink;

import android.content.Context;

/** Audio sink builder: its context, whether it was built, and the parts the sink is made of. */
public final class AudioSinkBuilder {
    public Context context;
    public boolean built;
    public OutputCapabilities capabilities;
    public media.ProcessorChain processorChain;
    public TrackFactory trackFactory;
    public CapabilitiesReceiver capabilitiesReceiver;
    public app.channel.MessageDispatcher offloadChecker;
}
