package app.ui.icons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.ui.graphics.vector.ImageVector

/** The arrow of a group header; turned 180 degrees while the group is open. */
val ExpandArrow: ImageVector get() = Icons.Filled.KeyboardArrowDown
