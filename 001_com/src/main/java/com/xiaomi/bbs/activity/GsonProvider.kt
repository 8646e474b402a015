/*
 * Each call builds a new default-configured Gson, used as a no-argument supplier.
 */
package com.xiaomi.bbs.activity

import com.google.gson.Gson

object GsonProvider : () -> Gson {
    override operator fun invoke() = Gson()
}
