package app.binding

import com.dalvalor.indexrecord.data.model.RecordContent

/** A tap with nothing to hand on, such as a back button. */
typealias ClickAction = () -> Unit

/** A tap on a record that opens it. */
typealias ClickCallback = (RecordContent) -> Unit

/** A tap on an image inside rendered content: all the content's image URLs and the tapped one. */
typealias BindAction = (List<String>, String) -> Unit
