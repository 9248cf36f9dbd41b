/*
 * Completion states for a DocumentData, whose constructor defaults to COMPLETED.
 */
package com.jallaro.data.v2.data

enum class DocumentStatus{
    COMPLETED,
    DRAFT
}
