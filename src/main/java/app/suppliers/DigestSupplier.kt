package app.suppliers

import java.security.MessageDigest
import java.util.function.Supplier

/** Gives each thread its own SHA-256 digest (Markdown export file names). */
class DigestSupplier(private val kind: Int) : Supplier<Any> {
    override fun get(): Any = MessageDigest.getInstance("SHA-256")
}
