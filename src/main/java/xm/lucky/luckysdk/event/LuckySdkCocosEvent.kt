package xm.lucky.luckysdk.event

/**
 * An event of the page or the game, by number (see LuckySdkFragment.handleCocosEvent). isSuccess
 * tells, for event 0, whether the page loaded.
 */
class LuckySdkCocosEvent @JvmOverloads constructor(val what: Int, val isSuccess: Boolean = false)
