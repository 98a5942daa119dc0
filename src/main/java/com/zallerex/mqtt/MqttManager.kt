/*
 * Keeps one process-wide Paho Android MQTT client and wraps connect, subscribe, unsubscribe and
 * disconnect as RxJava Completables. init must run first; until then each of these operations
 * errors and isConnected is false. Connecting is shared: overlapping callers reuse one cached task
 * that clears itself when it ends. Incoming messages flow from the client callback to the
 * PublishSubject and then to each function in messageListeners. Successful subscribe and
 * unsubscribe tokens keep subscribedTopics in step.
 */
package com.zallerex.mqtt

import android.annotation.SuppressLint
import android.content.Context
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableObserver
import io.reactivex.CompletableOnSubscribe
import io.reactivex.CompletableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.subjects.PublishSubject
import org.eclipse.paho.android.service.MqttAndroidClient
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import timber.log.Timber

object MqttManager {
  /**
   * Set only by init; connect, unsubscribe, disconnect and isConnected check initialized first,
   * because reading a lateinit property before assignment throws.
   */
  @SuppressLint("StaticFieldLeak") private lateinit var client: MqttAndroidClient
  private lateinit var config: MqttConfig2
  private var initialized: Boolean = false
  /**
   * Non-null from startConnect until that attempt ends, so overlapping connect() calls share one
   * attempt instead of calling client.connect twice.
   */
  private var connectTask: Completable? = null

  /**
   * Each function gets the topic and payload of every arriving message, after messageSubject has
   * been notified.
   */
  private val messageListeners: MutableSet<(String, ByteArray?) -> Unit> = HashSet()
  private val messageSubject: PublishSubject<Message2> = PublishSubject.create<Message2>()
  /**
   * Gains the topics reported by successful subscribe tokens and loses those from unsubscribe
   * tokens; here it is read only for logging.
   */
  private val subscribedTopics = HashSet<String>()

  /**
   * Hot subject: subscribers see only messages arriving after they subscribe, and nothing here
   * ever completes it.
   */
  fun observeMessages(): PublishSubject<Message2> = messageSubject

  /**
   * Reads config without checking initialized, so calling this before init throws.
   */
  val mqtt: MqttConfig
    get() = config.mqtt

  /**
   * The application context keeps the singleton from holding an Activity; MemoryPersistence keeps
   * in-flight message state only in memory.
   */
  fun init(context: Context, config: MqttConfig2) {
    this.config = config
    client = MqttAndroidClient(
        context.applicationContext,
        config.mqtt.serverUrl,
        config.mqtt.clientId,
        org.eclipse.paho.client.mqttv3.persist.MemoryPersistence())
    client.setCallback(MessageCallback())
    initialized = true
  }

  fun subscribe(topics: String): Completable {
    // The subscription runs only after connect completes; a connect failure skips it and errors
    // the result.
    return connect().andThen(SubscribeOnSubscribe(topics))
  }

  /**
   * When not connected it completes without contacting the broker, so subscribedTopics keeps its
   * earlier entries.
   */
  fun unsubscribe(topics: String): Completable {
    if (initialized) {
      if (isConnected) {
        return Completable.create(UnsubscribeOnSubscribe(topics))
      } else {
        return Completable.complete()
      }
    }
    return Completable.error(Exception("Client is Not been inited!"))
  }

  /**
   * Not inited gives an error, already connected completes at once, otherwise an in-flight
   * connectTask is reused or a new one started.
   */
  fun connect(): Completable {
    if (initialized) {
      if (!isConnected) {
        return connectTask ?: startConnect()
      } else {
        return Completable.complete()
      }
    }
    return Completable.error(Exception("Client is Not been inited!"))
  }

  fun disconnect(): Completable {
    if (initialized) {
      if (isConnected) {
        return Completable.create(DisconnectOnSubscribe)
      } else {
        return Completable.complete()
      }
    }
    return Completable.error(Exception("Client is Not been inited!"))
  }

  /**
   * Any exception thrown by client.isConnected is treated as not connected.
   */
  val isConnected: Boolean
    get() {
      if (initialized) {
        try {
          return client.isConnected
        } catch (ignore: Exception) {
        }

      }
      return false
    }

  /**
   * Nothing connects until the first subscriber arrives; cache() then runs the attempt once and
   * replays its result to every subscriber. doFinally sits before cache, so it runs once when the
   * attempt completes or errors, clearing connectTask so the next connect() starts fresh.
   */
  private fun startConnect(): Completable {
    val task = Completable.create(ConnectOnSubscribe)
        .subscribeOn(AndroidSchedulers.mainThread())
        .doFinally(ClearConnectTaskAction)
        .cache()

    connectTask = task
    return task
  }

  /**
   * Automatic reconnect with cleanSession false lets the broker keep the session's subscriptions
   * across reconnects; keep-alive is 300 seconds and the connect timeout 10 seconds.
   */
  private fun buildConnectOptions(): MqttConnectOptions {
    val options = MqttConnectOptions()
    options.isAutomaticReconnect = true
    options.userName = config.mqtt.username
    options.password = config.mqtt.password.toCharArray()
    options.isCleanSession = false
    options.keepAliveInterval = 5 * 60
    options.connectionTimeout = 10
    Timber.d("buildOption ${options.isAutomaticReconnect} ${options.isCleanSession} ${options.keepAliveInterval} ${options.connectionTimeout}")
    return options
  }

  /**
   * connectionLost only logs; reconnecting is left to the automatic reconnect option.
   */
  class MessageCallback : MqttCallback {
    override fun connectionLost(cause: Throwable?) {
      Timber.d("connectionLost $cause ")
    }

    /**
     * A null message yields a Message2 with a null payload.
     */
    override fun messageArrived(topic: String, message: MqttMessage?) {
      Timber.d("messageArrived $topic $message")
      messageSubject.onNext(Message2(topic, message?.payload))
      for (listener in messageListeners) {
        listener(topic, message?.payload)
      }
    }

    override fun deliveryComplete(token: IMqttDeliveryToken?) {

    }
  }

  /**
   * Holds no state, so one instance serves every attempt; each subscription gets a fresh
   * ConnectListener bound to its emitter, and a synchronous throw from connect errors that
   * emitter.
   */
  object ConnectOnSubscribe : CompletableOnSubscribe {
    override fun subscribe(emitter: CompletableEmitter) {
      try {
        client.connect(buildConnectOptions(), null, ConnectListener(emitter))
      } catch (e: Exception) {
        Timber.i("connected onFailure, exception $e")
        emitter.onError(e)
      }
    }

    class ConnectListener(private val emitter: CompletableEmitter) : IMqttActionListener {
      override fun onSuccess(token: IMqttToken?) {
        emitter.onComplete()
        Timber.i("client connected, subscribed topics: $subscribedTopics")
      }

      override fun onFailure(token: IMqttToken?, exception: Throwable?) {
        // A null exception is replaced so the Completable still errors with a Throwable.
        emitter.onError(exception ?: IllegalStateException("cannot start"))
        Timber.i("client onFailure, exception $exception")
      }
    }
  }

  object ClearConnectTaskAction : Action {
    override fun run() {
      connectTask = null
    }
  }

  /**
   * There is no try/catch here; a throw from client.disconnect reaches Completable.create, which
   * signals it as an error.
   */
  object DisconnectOnSubscribe : CompletableOnSubscribe {
    override fun subscribe(emitter: CompletableEmitter) {
      val listener = DisconnectListener(emitter)
      client.disconnect(null, listener)
    }

    class DisconnectListener(private val emitter: CompletableEmitter) : IMqttActionListener {
      override fun onSuccess(token: IMqttToken?) {
        emitter.onComplete()
        Timber.i("client disconnected, subscribed topics: $subscribedTopics")
      }

      override fun onFailure(token: IMqttToken?, exception: Throwable?) {
        emitter.onError(exception ?: IllegalStateException("cannot stop"))
      }
    }
  }

  /**
   * Implemented as a CompletableSource so andThen in subscribe can run it once connect completes.
   */
  class SubscribeOnSubscribe(val topics: String) : CompletableSource {
    override fun subscribe(observer: CompletableObserver) {
      val listener = SubscribeListener(observer)
      try {
        // The input string is mapped through getTopicFor, and the fixed qos from MqttConfig2 is
        // used.
        client.subscribe(config.mqtt.getTopicFor(topics), config.qos, null, listener)
        Timber.i("subscribed started")
      } catch (e: Exception) {
        Timber.i("subscribed error: $e")
        observer.onError(e)
      }
    }

    class SubscribeListener(private val emitter: CompletableObserver) : IMqttActionListener {
      override fun onSuccess(token: IMqttToken?) {
        // The token's topics, not the input string, are recorded, so the set matches what the
        // client reports.
        if (token != null && token.topics != null) subscribedTopics.addAll(token.topics)
        emitter.onComplete()
        Timber.i("client connected, subscribed topics: $subscribedTopics $token")
      }

      override fun onFailure(token: IMqttToken?, exception: Throwable?) {
        emitter.onError(exception ?: IllegalStateException("cannot subscribe"))
        Timber.i("subscribed error: ${token?.exception}")
      }
    }
  }

  class UnsubscribeOnSubscribe(private val topics: String) : CompletableOnSubscribe {
    override fun subscribe(emitter: CompletableEmitter) {
      val listener = UnsubscribeListener(emitter)
      // The same getTopicFor mapping as subscribe, so one input string names the same broker topic
      // in both.
      client.unsubscribe(config.mqtt.getTopicFor(topics), null, listener)
    }

    class UnsubscribeListener(private val emitter: CompletableEmitter) : IMqttActionListener {
      override fun onSuccess(token: IMqttToken?) {
        // Topics not in the set are ignored by removeAll.
        if (token != null && token.topics != null) subscribedTopics.removeAll(token.topics)
        Timber.i("unSubscribed, current topics: $subscribedTopics")
        emitter.onComplete()
      }

      override fun onFailure(token: IMqttToken?, exception: Throwable?) {
        emitter.onError(exception ?: IllegalStateException("cannot unSubscribe"))
      }
    }
  }
}
