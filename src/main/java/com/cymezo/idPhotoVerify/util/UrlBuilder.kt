package com.cymezo.idPhotoVerify.util

import android.net.Uri
import android.util.Patterns

/**
 * Builder for a URL. The [UrlBuilder] is a builder pattern
 * that is preferred to create a [String] url. To create an instance, call the public
 * constructor and pass in the base url. Then for each API call, use [addAPI] to add corresponding api.
 * If it contains queries, use [addQuery] to add corresponding queries
 * <pre>
 * ```
 * val url: String = UrlBuilder(baseUrl, ...)
 *   .addAPI(...)
 *   .addQuery(...)
 *   .build();
 * ```
 * </pre>
 * @param baseURL The base url without any queries and APIs. E.g. "https://www.xx.com/" or
 *                "https://www.xx.com"
 *
 */
class UrlBuilder(baseURL: String, api: String) {
    private val baseUrl: String
    private val apis = ArrayList<String>()
    private val urlQueries = ArrayList<UrlQuery>()

    /**
     * Add a query to the final url. A query consists of a key and a value;
     * the value can be any object type (it will be transformed to [String] class
     * when build the url).
     *
     * @param key   The key of a url query.
     * @param value The value of a url query. The value is automatically urlencoded if
     * it contains spaces.
     */
    fun addQuery(key: String, value: Any): UrlBuilder {
        urlQueries.add(UrlQuery(key, value))
        return this
    }

    private fun appendApi(api: Any?, isDash: Boolean): UrlBuilder {
        if (api == null) {
            return this
        }

        val apiString = api.toString()
        // addAPI always passes false, so its string is added whole; splitting happens only when
        // isDash is set and a slash is present.
        if (!apiString.contains("/") || !isDash) {
            apis.add(apiString)
            return this
        }

        // Split and remove trailing empty parts
        val splitApis = apiString.split("/")
        // Only trailing empty parts are dropped: "a//b/" yields "a", "", "b".
        val splitApiList = splitApis.asSequence()
            .toList()
            .asReversed()
            .dropWhile {
                it.isEmpty()
            }
            .asReversed()

        for (splitApi in splitApiList) {
            addAPI(splitApi)
        }
        return this
    }

    /**
     * Add an api to the final url.
     *
     * @param api The target api.
     * @return The builder itself.
     */
    fun addAPI(api: Any): UrlBuilder {
        return appendApi(api, false)
    }

    private fun validate() {
        if (apis.isEmpty()) {
            throw BuilderException("api must be set!")
        }
    }

    /**
     * Build the final url for the HTTP request. The parameters will be urlencoded
     * by the function automatically.
     *
     * @return The built url.
     */
    fun build(): String? {
        validate()

        // A base url that doesn't match returns null instead of throwing.
        if (!Patterns.WEB_URL.matcher(baseUrl).matches()) {
            return null
        }

        // Add the queries and APIs to the base url
        val uri = Uri.parse(baseUrl)
        val builder = uri.buildUpon()
        // Copied before clearQuery, so the base-url queries can be re-added after the explicit
        // ones.
        val queriesInBaseUrl = HashSet(uri.queryParameterNames)

        for (api in apis) {
            // Appended as already encoded; slashes inside an api produce several path segments.
            builder.appendEncodedPath(api)
        }

        // Clear queries
        builder.clearQuery()

        // Set the required queries
        for (urlQuery in urlQueries) {
            val key = urlQuery.key
            val value = urlQuery.value.toString()

            // The required queries has the highest priority.
            queriesInBaseUrl.remove(key)
            builder.appendQueryParameter(key, value)
        }

        // Append the queries declared in the baseUrl
        for (query in queriesInBaseUrl) {

            for (valueInBaseUrl in uri.getQueryParameters(query)) {
                builder.appendQueryParameter(query, valueInBaseUrl)
            }
        }

        return builder.build().toString()

    }

    private inner class UrlQuery(var key: String, var value: Any)

    class BuilderException(message: String) : RuntimeException("Invalid request builder: $message")

    /**
     * Kept below the property declarations: Kotlin runs initializers in order, so apis must
     * already exist when addAPI runs here.
     */
    init {
        this.baseUrl = baseURL
        addAPI(api)
    }
}
