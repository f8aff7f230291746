/*
 * Turns a fetch input into another form chosen by kind: a byte array becomes a ByteBuffer, a Uri
 * becomes a File, a W7.n_2 yields its h, and a resource id or a named android.resource Uri becomes
 * a numeric android.resource Uri. Any other kind parses a String into a Uri. Resource lookups use
 * the context in options.a. Kinds 1, 3 and 4 return null when the input does not fit, and data of
 * the wrong type fails at the cast.
 */
package app.fetch

import G3.m_2
import android.content.res.Resources
import android.net.Uri
import java.io.File
import java.nio.ByteBuffer

class ResourceMapper(val kind: Int) {

    fun fetch(data: Any?, options: m_2): Any? {
        return when (this.kind) {
            0 -> ByteBuffer.wrap(data as ByteArray)

            1 -> {
                val uri = data as Uri
                var file: File? = null
                // A File is produced only when K3.f_2.c(uri) is false, the scheme is absent or
                // "file", and both path checks below pass; in every other case the branch yields
                // null.
                if (!K3.f_2.c(uri)) {
                    val scheme = uri.scheme
                    if (scheme == null || scheme == "file") {
                        val path = uri.path
                        if (C7.o_2.U(path ?: "", '/') && T5.n_2.D(uri.pathSegments) as String? != null) {
                            if (uri.scheme == "file") {
                                val filePath = uri.path
                                if (filePath != null) {
                                    file = File(filePath)
                                }
                            } else {
                                // With no scheme the whole Uri string is used as the path, so a
                                // Uri parsed from "/sdcard/a.png" gives File("/sdcard/a.png").
                                file = File(uri.toString())
                            }
                        }
                    }
                }
                file
            }

            2 -> (data as W7.n_2).h

            3 -> {
                val context = options.a
                val resId = (data as Number).toInt()
                // An id with no entry in this app's resources throws NotFoundException, which is
                // turned into a null result instead of leaving the method.
                try {
                    if (context.resources.getResourceEntryName(resId) == null) {
                        return null
                    }
                } catch (e: Resources.NotFoundException) {
                    return null
                }
                Uri.parse("android.resource://" + context.packageName + "/" + resId)
            }

            4 -> {
                val uri = data as Uri
                if (uri.scheme == "android.resource") {
                    val authority = uri.authority
                    if (authority != null && !C7.o_2.G(authority) && uri.pathSegments.size == 2) {
                        val packageName = uri.authority ?: ""
                        // For an unknown package this throws PackageManager.NameNotFoundException,
                        // which is not caught here.
                        val resources = options.a.packageManager.getResourcesForApplication(packageName)
                        val pathSegments = uri.pathSegments
                        val type = pathSegments[0]
                        val identifier = resources.getIdentifier(pathSegments[1], type, packageName)
                        // getIdentifier returns 0 when no resource matches, so an unresolvable
                        // name is raised as an error rather than returned as null.
                        if (identifier == 0) {
                            throw IllegalStateException("Invalid android.resource URI: $uri")
                        }
                        return Uri.parse("android.resource://$packageName/$identifier")
                    }
                }
                null
            }

            else -> Uri.parse(data as String)
        }
    }
}
