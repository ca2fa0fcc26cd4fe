/*
 * Provides a Retrofit converter factory that writes request bodies and reads response bodies with
 * Gson, using a TypeAdapter looked up for each requested type. Responses must be consumed
 * completely. Any decoded ApiResult whose status is 0 or 300 and above becomes a RequestException
 * instead of being returned. Requests are written as UTF-8 JSON into an in-memory buffer and sent
 * as a byte-string body. Instances come only from create, since the constructor is private.
 */
package com.ralranix.agri.operation.base.util.net

import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonToken
import com.ralranix.agri.operation.base.exception.RequestException
import com.ralranix.agri.operation.base.network.core.ApiResult
import java.io.IOException
import java.io.OutputStreamWriter
import java.lang.reflect.Type
import java.nio.charset.Charset
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import okio.Buffer
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * A [factory][Converter.Factory] for creating Gson based custom converters.
 */
class CustomGsonConverterFactory
/**
 * Create an instance using `gson` for conversion. Encoding to JSON and
 * decoding from JSON (when no charset is specified by a header) will use UTF-8.
 */
private constructor(private val gson: Gson?) : Converter.Factory() {

    // Rejects a null Gson at construction, which the gson!! calls in both converter methods rely
    // on.
    init {
        if (gson == null) throw NullPointerException("gson == null")
    }

    override fun responseBodyConverter(
        type: Type?, annotations: Array<Annotation>?,
        retrofit: Retrofit?
    ): CustomGsonResponseBodyConverter<*> {
        // The adapter is looked up for each type Retrofit asks about, and type!! throws if
        // Retrofit passes a null type.
        val adapter = gson!!.getAdapter(TypeToken.get(type!!)) as TypeAdapter<*>
        return CustomGsonResponseBodyConverter(gson, adapter)
    }

    override fun requestBodyConverter(
        type: Type?, parameterAnnotations: Array<Annotation>?,
        methodAnnotations: Array<Annotation>?, retrofit: Retrofit?
    ): Converter<*, RequestBody>? {
        val adapter = gson!!.getAdapter(TypeToken.get(type!!)) as TypeAdapter<*>
        return CustomGsonConverterFactory.CustomGsonRequestBodyConverter(gson, adapter)
    }

    class CustomGsonResponseBodyConverter<T>(
        private val gson: Gson,
        private val adapter: TypeAdapter<T>
    ) : Converter<ResponseBody, T> {

        @Throws(IOException::class)
        override fun convert(value: ResponseBody): T? {
            // charStream decodes with the charset of the response Content-Type, and uses UTF-8
            // when none is given.
            val jsonReader = gson.newJsonReader(value.charStream())
            // use closes the response body whether reading succeeds or throws.
            value.use {
                val result = adapter.read(jsonReader)
                // Content left after the first JSON value fails the call instead of being ignored.
                if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                    throw JsonIOException("JSON document was not fully consumed.")
                }
                if (ApiResult::class.java.isInstance(result)) {
                    // A status of 0, or of 300 and above, throws. For example, 200 returns the
                    // result, while 404 throws RequestException(404, message) with the decoded
                    // message.
                    if (((result as ApiResult<*>).status >= 300) || (result as ApiResult<*>).status == 0) {
                        throw RequestException(result.status, result.message)
                    }
                }
                return result
            }
        }
    }


    class CustomGsonRequestBodyConverter<T>(private val gson: Gson, private val adapter: TypeAdapter<T>) :
        Converter<T, RequestBody> {

        companion object {
            private val MEDIA_TYPE = "application/rawData; charset=UTF-8".toMediaTypeOrNull()
            private val UTF_8 = Charset.forName("UTF-8")
        }

        override fun convert(value: T): RequestBody {
            val buffer = Buffer()
            // The OutputStreamWriter fixes the body encoding to UTF-8, regardless of the platform
            // default.
            val writer = OutputStreamWriter(buffer.outputStream(), UTF_8)
            val jsonWriter = gson.newJsonWriter(writer)
            adapter.write(jsonWriter, value)
            // Closing the JsonWriter flushes the writer chain into the buffer; reading the buffer
            // before this step could miss characters still held by the writer.
            jsonWriter.close()
            return buffer.readByteString().toRequestBody(MEDIA_TYPE)
        }
    }

    companion object {

        /**
         * Create an instance using a default [Gson] instance for conversion. Encoding to
         * JSON and decoding from JSON (when no charset is specified by a header) will use UTF-8.
         */
        @JvmOverloads
        fun create(gson: Gson = Gson()): CustomGsonConverterFactory {
            return CustomGsonConverterFactory(gson)
        }
    }
}
