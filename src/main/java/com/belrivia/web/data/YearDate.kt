/*
 * YearDate wraps a LocalDate meant to stand for a year; equality, hashing, text and ordering use
 * the whole date, so month and day count too.
 */
package com.belrivia.web.data

import org.joda.time.LocalDate

/**
 * A date containing only the year.
 */
class YearDate(val date: LocalDate) : Comparable<YearDate> {
    override fun equals(other: Any?) = other is YearDate && date == other.date

    override fun hashCode() = date.hashCode()

    override fun toString() = date.toString()

    override fun compareTo(other: YearDate) = date.compareTo(other.date)
}
