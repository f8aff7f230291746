/*
 * Sends value through owner, catching any throwable, and returns a SendOutcome holding Unit on
 * success or a SendFailure carrying the caught exception.
 */
package channel.segments

internal class SendSuspendLambda(
    private val owner: ZhihuMetadata,
    private val value: Any?,
) : suspend (F7.y_2) -> SendOutcome {

    override suspend fun invoke(
        scope: F7.y_2,
    ): SendOutcome {
        val result = runCatching {
            owner.send(value)
        }
        // A failed send is wrapped instead of thrown.
        return SendOutcome(
            if (result.isFailure) SendFailure(result.exceptionOrNull()) else Unit
        )
    }
}
