/*
 * The run states of a chained task, which starts at NOT_RUN.
 */
package sequencing

enum class RunState { NOT_RUN, STARTED, CANCELLED }
