package com.taptap.sdk.update.bean

import kotlinx.serialization.Serializable

/** An entry of the answer's links; none of its fields are read. */
@Serializable
class UpdateFuncLink
