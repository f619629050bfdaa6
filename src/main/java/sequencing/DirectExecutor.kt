/*
 * INSTANCE runs each command immediately on the calling thread.
 */
package sequencing

import com.google.common.util.concurrent.MoreExecutors
import java.util.concurrent.Executor

object DirectExecutor {
    val INSTANCE: Executor = MoreExecutors.directExecutor()
}
