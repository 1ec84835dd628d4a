package com.taptap.sdk.moment.model

/**
 * 屏幕方向
 */
public enum class Orientation {
    LANDSCAPE {
        override val value: Int get() = 0
    },
    PORTRAIT {
        override val value: Int get() = 1
    };

    public abstract val value: Int

    public companion object {
        @JvmStatic
        public fun from(value: Int): Orientation {
            return values().associateBy { it.value }[value]
                ?: error("can not find Orientation by value $value")
        }
    }
}
