/*
 * A Guava AbstractFuture that is also a Runnable. Running it delegates to its TaskRunner, which
 * completes it through the setters made public here.
 */
package sequencing

import com.google.common.util.concurrent.AbstractFuture
import com.google.common.util.concurrent.ListenableFuture

// A future that is also the Runnable starting its task through runner.
class ListenableTask : AbstractFuture<Any?>(), Runnable {
    /**
     * Must be set before run(), or the !! throws NullPointerException.
     */
    var runner: TaskRunner? = null

    override fun run() = runner!!.run()

    /**
     * Made public so TaskRunner, outside the class, can make the task follow the callable's future
     * or fail it.
     */
    public override fun setFuture(future: ListenableFuture<out Any?>): Boolean = super.setFuture(future)

    public override fun setException(throwable: Throwable): Boolean = super.setException(throwable)
}
