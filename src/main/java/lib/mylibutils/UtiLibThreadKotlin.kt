package lib.mylibutils

/** Work handed to [UtilLibKotlin.handlerDoWork]. */
class UtiLibThreadKotlin {
    interface IHandler {
        fun onWork()
    }
}
