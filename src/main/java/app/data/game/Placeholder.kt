/*
 * Declares an empty class with no fields, methods or behavior.
 */
package app.data.game

class Placeholder
