// Stand-in for PubMatic's OpenWrap SDK (com.pubmatic.sdk.nativead.datatype).
package com.pubmatic.sdk.nativead.datatype

enum class POBNativeTemplateType { MEDIUM }
