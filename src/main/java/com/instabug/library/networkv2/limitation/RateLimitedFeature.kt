package com.instabug.library.networkv2.limitation

/**
 * A feature whose uploads the backend may rate-limit.
 */
enum class RateLimitedFeature {
    /**
     * Its name, lowercased, keys the stored limit end, so renaming it drops any limit.
     */
    SESSION_REPLAY
}
