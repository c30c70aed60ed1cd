/*
 * Defines the entries of a picking filter bar as a sealed set of chips, each with an id, a display
 * label and a selected flag. Letter, year and genre chips build their id from a prefix and their
 * value, while the other chips use fixed ids.
 */
package com.elrenix.mobile.data.models

/**
 * Picking filter chip data structures
 */
sealed class PickingChip {
    /**
     * Built from a group prefix plus the value, so AbcChip("B") gives "abc_B" and YearChip("B")
     * gives "year_B", keeping equal values in different groups apart.
     */
    abstract val id: String
    abstract val displayText: String
    abstract val isSelected: Boolean
    
    data class AbcChip(
        val letter: String,
        override val isSelected: Boolean = false
    ) : PickingChip() {
        override val id: String = "abc_$letter"
        /**
         * "*" means no letter filter, as in PickingFilter's default, so it is labelled "All".
         */
        override val displayText: String = if (letter == "*") "All" else letter
    }
    
    data class YearChip(
        val year: String,
        override val isSelected: Boolean = false  
    ) : PickingChip() {
        override val id: String = "year_$year"
        override val displayText: String = if (year == "*") "All" else year
    }
    
    data class GenreChip(
        val genreId: String,
        val genreName: String,
        override val isSelected: Boolean = false
    ) : PickingChip() {
        override val id: String = "genre_$genreId"
        override val displayText: String = genreName
    }
    
    data class HdChip(
        override val isSelected: Boolean = false
    ) : PickingChip() {
        override val id: String = "hd"
        override val displayText: String = "HD"
    }
    
    data class OngoingChip(
        override val isSelected: Boolean = false
    ) : PickingChip() {
        override val id: String = "ongoing"
        override val displayText: String = "Ongoing"
    }
    
    data class DoneChip(
        override val isSelected: Boolean = false
    ) : PickingChip() {
        override val id: String = "done"
        override val displayText: String = "Done"
    }
    
    data class ClearChip(
        override val isSelected: Boolean = false  
    ) : PickingChip() {
        override val id: String = "clear"
        override val displayText: String = "Clear"
    }
    
    // Visual divider between chip groups
    data class Divider(
        val groupName: String
    ) : PickingChip() {
        /**
         * A divider is never selected, and two dividers with the same group name get the same id.
         */
        override val id: String = "divider_$groupName"
        override val displayText: String = "|"
        override val isSelected: Boolean = false
    }
}
