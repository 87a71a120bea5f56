/*
 * Subtype chosen by HomeModuleDeserializer for "promo"; Gson overwrites the placeholder
 * constructor values.
 */
package video.reface.apz.reface

class HomeModulePromo protected constructor() : HomeModule<Promo>("", 0, null)
