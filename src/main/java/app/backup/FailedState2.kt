/*
 * A Policy carrying a failure message; toString labels it Failed, not FailedState2.
 */
package app.backup

/** 失败结果 —— [message] 为失败信息。 */
data class FailedState2(val message: String) : Policy {
    override fun toString(): String = "Failed(message=$message)"
}
