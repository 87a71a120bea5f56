/*
 * RefaceException subclass carrying no message, cause or extra fields.
 */
package video.reface.apz.reface

class SafetyNetNegativeException: RefaceException()
