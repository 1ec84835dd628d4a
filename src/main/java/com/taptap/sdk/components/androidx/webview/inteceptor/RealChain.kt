/*
 * Drives an interceptor list. Each process call gives the request to the interceptor at index,
 * together with a new chain at index plus one. An interceptor continues the pipeline by calling
 * process on the chain it received.
 */
package com.taptap.sdk.components.androidx.webview.inteceptor

class RealChain<Request, Response>(
    override val interceptors: List<Interceptor<Request, Response>> = emptyList(),
    override val index: Int = 0,
    override val request: Request? = null
) : Interceptor.Chain<Request, Response> {

    override fun process(request: Request): Response {
        // Calling process after the last interceptor throws. For example, with two interceptors, a
        // chain at index 2 fails here.
        if (index >= interceptors.size) {
            throw IllegalArgumentException("interceptors index out of range")
        }
        val nextChain = RealChain(interceptors, index + 1, request)
        val interceptor: Interceptor<Request, Response> = interceptors[index]
        return interceptor.intercept(nextChain)
    }
}
