package com.seltetix.io

/**
 * Posted after a Google Play order was submitted, with its order number.
 */
class XyPaySyncAndroid(val payNo: String)
