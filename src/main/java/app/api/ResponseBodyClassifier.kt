package app.api

import com.google.gson.JsonParser

/**
 * Tells what a portal reply body is, so a dead session (a 200 reply that is not JSON, or
 * `{"js": false}`) can be told from a normal one.
 */
object ResponseBodyClassifier {

    enum class Kind { JSON, NON_JSON, JS_FALSE, EMPTY }

    @JvmStatic
    fun classify(body: String?): Kind {
        val text = body?.trim().orEmpty()
        if (text.isEmpty()) return Kind.EMPTY
        if (!text.startsWith("{") && !text.startsWith("[")) return Kind.NON_JSON
        return try {
            val element = JsonParser.parseString(text)
            val js = if (element.isJsonObject) element.asJsonObject.get("js") else null
            if (js != null && js.isJsonPrimitive && js.asJsonPrimitive.isBoolean && !js.asBoolean) {
                Kind.JS_FALSE
            } else {
                Kind.JSON
            }
        } catch (e: Exception) {
            // A body cut off by the 8 KB peek still starts like JSON and counts as JSON.
            if (text.replace(" ", "").startsWith("{\"js\":false")) Kind.JS_FALSE else Kind.JSON
        }
    }
}
