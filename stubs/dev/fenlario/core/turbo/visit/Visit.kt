// Stand-in for the Fenlario web-app framework's visit options (outside code that can't be had).
package dev.fenlario.core.turbo.visit

enum class VisitAction { ADVANCE, REPLACE }

data class VisitOptions(val action: VisitAction = VisitAction.ADVANCE)
