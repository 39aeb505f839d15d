package g3.videov2.module.libcheckinternet.network

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** The background threads of the connectivity check. */
class AppExecutors(
    val networkIO: Executor = Executors.newFixedThreadPool(3)
)
