/*
 * Subtype chosen by HomeModuleDeserializer for "category"; Gson overwrites the placeholder
 * constructor values.
 */
package video.reface.apz.reface

class HomeModuleCategory protected constructor() : HomeModule<HomeModuleCategoryContent>("", 0, null)
