/*
 * Copies this stream into file, closing both even if copying fails.
 */
package app.bmi.util

import java.io.File
import java.io.InputStream

fun InputStream.toFile(file: File) {
    use { input ->
        file.outputStream().use { output ->
            input.copyTo(output)
        }
    }
}
