/*
 * A plain enum whose declaration order gives the ordinals DEFAULT 0, IMAGE 1 and MINI 2.
 */
package com.zallerex.share

/**
 * What is shared: a link with its image (DEFAULT), an image alone, or a mini program.
 */
enum class ShareType {
    DEFAULT,
    IMAGE,
    MINI
}
