package com.taptap.sdk.components.androidx.webview.inteceptor

/**
 * One link of a chain of responsibility: it answers the chain's request, or hands it on with
 * chain.process.
 */
interface Interceptor<Request, Response> {

    fun intercept(chain: Chain<Request, Response>): Response

    interface Chain<Request, Response> {
        val interceptors: List<Interceptor<Request, Response>>
        val index: Int
        val request: Request?

        fun process(request: Request): Response
    }
}
