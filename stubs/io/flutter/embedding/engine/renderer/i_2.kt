// Stand-in for the Flutter engine's renderer; the project only holds it.
package io.flutter.embedding.engine.renderer

interface i_2
