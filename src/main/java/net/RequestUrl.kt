/*
 * Wraps a URL string; toString returns it unchanged, so printing shows it.
 */
package net

class RequestUrl(val url: String) {
    override fun toString() = url
}
