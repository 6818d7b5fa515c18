/*
 * Runs a ticking Akka Streams pipeline for about 400 ms, then mutes consumer logging and stops the
 * stream with a kill switch. The implicit tap wrappers add a pass-through side effect to sources
 * and flows. The sink exposes both its kill switch and its completion future. An AtomicBoolean
 * shared between main and the stream stage lets main switch logging off.
 */
package experimenting

import java.util.concurrent.atomic.AtomicBoolean

import akka.Done
import akka.actor.typed.ActorSystem
import akka.actor.typed.scaladsl.Behaviors
import akka.stream.{KillSwitches, UniqueKillSwitch}
import akka.stream.scaladsl.{Flow, Keep, Sink, Source}

import scala.concurrent.Future
import scala.concurrent.duration.{Duration, DurationInt}

object Experiments {

  implicit class SourceLogger[Out, Mat](source: Source[Out, Mat]) {
    /**
     * Runs fn on each element, then emits the element unchanged, so the materialized value is
     * kept.
     */
    def tap(fn: Out => Unit): Source[Out, Mat] = {
      source.map { out =>
        fn(out)
        out
      }
    }
  }

  implicit class FlowLogger[In, Out, Mat](flow: Flow[In, Out, Mat]) {
    def tap(fn: Out => Unit): Flow[In, Out, Mat] = {
      flow.map { out =>
        fn(out)
        out
      }
    }
  }

  def sinkLog(str: String): Unit = println(s"Consumer -> $str")

  def main(args: Array[String]): Unit = {

    implicit val system: ActorSystem[Any] = ActorSystem[Any](Behaviors.empty, "System")

    val consumerLogging = new AtomicBoolean(true)
    val sink: Sink[String, (UniqueKillSwitch, Future[Done])] =
      Flow[String]
        .map(s => if (consumerLogging.get()) sinkLog(s))
        .viaMat(KillSwitches.single)(Keep.right)
        .toMat(Sink.ignore)(Keep.both)

    val source: Source[String, Any] = Source
      .tick(Duration.Zero, 200.milliseconds, "Ticks!!")
      .tap(s => println(s"Producer -> $s"))

    val (kill, done): (UniqueKillSwitch, Future[Done]) = source
      .toMat(sink)(Keep.right)
      .run()

    // With zero initial delay and a 200 ms interval, ticks fire at 0 and 200 ms, and possibly at
    // 400 ms.
    Thread.sleep(400)

    // Mutes consumer logging, then shuts the stream down: the producer stops ticking.
    consumerLogging.set(false)
    kill.shutdown()

    // Prints whether the stream has already completed after the shutdown.
    println(done.isCompleted)

    // Gives the shutdown time to finish before the actor system terminates.
    Thread.sleep(1000)
    system.terminate()
  }

}
