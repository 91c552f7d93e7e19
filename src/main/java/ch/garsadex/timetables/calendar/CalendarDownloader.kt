package ch.garsadex.timetables.calendar

import android.util.Log
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

object CalendarDownloader {
    /**
     * Returns the same file it was given. Throws IOException on a network failure or any status
     * other than 200, so callers must catch.
     */
    fun download(urlString: String, fileToSave: File): File {
        val url = URL(urlString)
        val connection = url.openConnection() as HttpURLConnection
        connection.connectTimeout = 5000
        connection.readTimeout = 10000

        val responseCode = try {
            connection.responseCode
        } catch (e: IOException) { // e.g. no network connection
            Log.e("downloadCalendar", "IO Exception, no network?")
            throw e
        }
        // Only 200 counts; a redirect or other 2xx is treated as a failure.
        if (responseCode == HttpURLConnection.HTTP_OK) {
            // The whole body is read into memory before the file is opened, so an existing file is
            // only overwritten once the read has succeeded.
            val content = connection.inputStream.use { it.readBytes() }
            fileToSave.outputStream().use { fileOutputStream ->
                fileOutputStream.write(content)
                fileOutputStream.flush()
            }
        } else {
            connection.disconnect()
            Log.e("downloadCalendar", "HTTP Response Code: $responseCode")
            throw IOException("Download returned code $responseCode")
        }
        return fileToSave
    }

}
