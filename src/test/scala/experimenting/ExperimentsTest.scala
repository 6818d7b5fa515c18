/*
 * Tests for Experiments: one checks that the imported tap extension passes every element
 * downstream while handing it to a function, on both Source and Flow; the other runs main with
 * stdout captured and checks what it prints.
 */
package experimenting

import java.io.ByteArrayOutputStream

import akka.actor.typed.ActorSystem
import akka.actor.typed.scaladsl.Behaviors
import akka.stream.scaladsl.{Flow, Sink, Source}
import experimenting.Experiments._
import org.junit.Assert.{assertEquals, assertTrue}
import org.junit.Test

import scala.collection.mutable.ListBuffer
import scala.concurrent.Await
import scala.concurrent.duration.DurationInt

class ExperimentsTest {

  @Test def tapsPassElementsOnAndHandEachToTheFunction(): Unit = {
    implicit val system: ActorSystem[Any] = ActorSystem[Any](Behaviors.empty, "Test")
    val (fromSource, fromFlow) = (ListBuffer[Int](), ListBuffer[Int]())
    // The sink must still get 1, 2, 3 in order, so tap may not swallow elements; each buffer must
    // record all three.
    val out = Source(1 to 3).tap(fromSource += _).via(Flow[Int].tap(fromFlow += _)).runWith(Sink.seq)
    assertEquals(Seq(1, 2, 3), Await.result(out, 3.seconds))
    assertEquals(Seq(1, 2, 3), fromSource)
    assertEquals(Seq(1, 2, 3), fromFlow)
    system.terminate()
  }

  @Test def mainStopsTheProducerOnceTheConsumerIsMuted(): Unit = {
    val printed = new ByteArrayOutputStream
    Console.withOut(printed)(Experiments.main(Array()))
    val lines = printed.toString.linesIterator.toList
    // If no "true" or "false" line is printed, indexWhere gives -1, splitAt puts every line in
    // after, and the first assertion fails.
    val (before, after) = lines.splitAt(lines.indexWhere(l => l == "false" || l == "true"))
    assertTrue(lines.mkString("\n"), before.contains("Consumer -> Ticks!!") && after.nonEmpty)
    assertTrue(lines.mkString("\n"), after.count(_.startsWith("Producer")) <= 1)
  }

}
