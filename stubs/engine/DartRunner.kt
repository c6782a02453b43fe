// Stand-in for the Flutter engine's Dart executor: the messenger of its MessageRouter.
package engine

import app.bridge.ProxyAdapter
import messaging.MessageSender

class DartRunner(val router: MessageRouter = MessageRouter()) : MessageSender by ProxyAdapter(0, router)
