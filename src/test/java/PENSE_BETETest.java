/*
 * Runs the Processing sketch once and checks its behaviour at successive stages with JUnit tests
 * that must run in their declared order. demarrer launches main and polls the AWT frames until it
 * finds the PENSE_BETE component and sees that it has drawn. That instance is kept in the static
 * field sketch, which every test reads. Each later test relies on the state earlier ones reached:
 * more than 20 post-its made, the last one closed, imago set, then the final window. The run ends
 * by calling stop and checking that the audio threads have finished.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import processing.core.PApplet;

// One run of the sketch, started as main() starts it, watched as it goes on.
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PENSE_BETETest {

	/**
	 * Set once by demarrer and shared by all tests, so they all observe the same running sketch.
	 */
	static PENSE_BETE sketch;

	/**
	 * Polls the condition every 50 ms on the calling thread and fails with "time-out" after 180000
	 * ms (3 minutes). This lets slow phases of the sketch be awaited without fixed sleeps.
	 */
	static void attendre(BooleanSupplier condition) throws InterruptedException {
		long limite = System.currentTimeMillis() + 180000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < limite, "time-out");
			Thread.sleep(50);
		}
	}

	/**
	 * Counts tabFrames entries that are non-null and not yet disposed, so empty slots and closed
	 * post-its are both left out.
	 */
	static int ouverts() {
		int n = 0;
		for (JFrame f : sketch.tabFrames)
			if (f != null && f.isDisplayable()) n++;
		return n;
	}

	/**
	 * Matches live threads by the class simple name JSAudioOutput; the tests use their number as
	 * the count of open sound outputs.
	 */
	static List<Thread> sortiesSon() {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getClass().getSimpleName().equals("JSAudioOutput")).collect(Collectors.toList());
	}

	@BeforeAll
	static void demarrer() throws Exception {
		PENSE_BETE.main(new String[0]);
		// A frameCount above 0 means setup has finished, so the fields read by the tests are
		// already filled.
		attendre(() -> {
			for (Frame f : Frame.getFrames())
				if (f instanceof JFrame)
					for (Component c : ((JFrame) f).getContentPane().getComponents())
						if (c instanceof PENSE_BETE) sketch = (PENSE_BETE) c;
			return sketch != null && sketch.frameCount > 0;
		});
	}

	@Test
	@Order(1)
	void setupLitToutesLesPhrasesEtLeRythmeBoucle() throws Exception {
		// The phrases must match the file's lines exactly, in the same order and number.
		assertArrayEquals(Files.readAllLines(Paths.get("data/nepas.txt")).toArray(), sketch.tableau);
		assertTrue(sketch.sample3.getMetaData().fileName().endsWith("rythme.mp3"));
		assertTrue(sketch.sample3.isLooping());
		assertEquals(2, sortiesSon().size());
	}

	@Test
	@Order(2)
	void auDelaDeVingtChaqueNouveauFermeLePlusVieux() throws Exception {
		// More than 20 made while only 20 are open means the extra ones replaced older post-its,
		// so the first one at index 0 must be disposed.
		attendre(() -> sketch.nbre > 20 && ouverts() == 20);
		assertFalse(sketch.tabFrames[0].isDisplayable());
	}

	@Test
	@Order(3)
	void laCaseDeFermetureArreteLePostIt() throws Exception {
		// nbre - 1 is the newest post-it; the closing event is sent on the event thread, and an
		// unchanged frameCount after 500 ms shows its applet stopped drawing.
		int i = sketch.nbre - 1;
		JFrame f = sketch.tabFrames[i];
		PApplet applet = sketch.tabApp[i];
		assertTrue(f.isDisplayable());
		SwingUtilities.invokeAndWait(() -> f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING)));
		assertFalse(f.isDisplayable());
		int images = applet.frameCount;
		Thread.sleep(500);
		assertEquals(images, applet.frameCount);
	}

	@Test
	@Order(4)
	void chaquePostItPrendUnePhraseALaLargeurDeSonTexte() throws Exception {
		attendre(() -> sketch.imago);
		List<String> lignes = List.of(sketch.tableau);
		// When imago is set, every line except the last has been used, and tableaubis holds only
		// that last line.
		assertEquals(lignes.size() - 1, sketch.nbre);
		assertEquals(lignes.subList(lignes.size() - 1, lignes.size()), sketch.tableaubis);
		Map<String, Integer> largeurs = new HashMap<>();
		for (int i = 0; i < sketch.nbre; i++) {
			assertEquals("POST_IT", sketch.tabFrames[i].getTitle());
			assertEquals(new Dimension(sketch.hSize[i], sketch.vSize[i]), sketch.tabApp[i].getSize());
			// The height is the width divided by 1.6 and truncated, so a width of 800 gives 500.
			assertEquals((int) (sketch.hSize[i] / 1.6f), sketch.vSize[i]);
			largeurs.put(((PENSE_BETE.MyApplet) sketch.tabApp[i]).texte(), sketch.hSize[i]);
		}
		// One map entry per post-it means no two post-its show the same text.
		assertEquals(sketch.nbre, largeurs.size());
		String jumelles = "PAS REGARDER VOISINE DE TROP LOIN AVEC JUMELLES QUAND PREND DOUCHE";
		String paillasson = "PAS DIRE VOISINE ELLE AVOIR JOLI PETIT PAILLASSON";
		String paillasson2 = "NE PAS DIRE VOISINE ELLE AVOIR\nJOLI PETIT PAILLASSON";
		// Width is the text width plus a margin: 30 here, measured without the leading NE and the
		// line break; 140 for the two-line paillasson text; 90 otherwise, so a width of 412.7
		// gives 502.
		assertEquals((int) sketch.textWidth(jumelles) + 30,
				largeurs.get("NE PAS REGARDER VOISINE DE TROP LOIN AVEC JUMELLES\nQUAND PREND DOUCHE"));
		assertEquals((int) sketch.textWidth(paillasson2) + 140, largeurs.get(paillasson2));
		for (String ligne : lignes.subList(0, sketch.nbre))
			if (!ligne.equals(jumelles) && !ligne.equals(paillasson))
				assertEquals((int) sketch.textWidth(ligne) + 90, largeurs.get(ligne), ligne);
		// Volume rises by 0.1 per post-it from 1.0, so 20 post-its give 3.0, and the loop's gain
		// must follow it.
		assertEquals(1.0f + 0.1f * sketch.nbre, sketch.volume, 0.001f);
		assertEquals(sketch.volume, sketch.sample3.getGain(), 0.01f);
	}

	@Test
	@Order(5)
	void laFinMontreLaRealiteEnPleinEcran() throws Exception {
		// By the time the final window shows, every post-it is closed and sample2 has started
		// playing.
		attendre(() -> sketch.imago && sketch.windo.frame != null && sketch.windo.frame.isShowing());
		assertEquals(0, ouverts());
		assertTrue(sketch.sample2.getMetaData().fileName().endsWith("pistoletpneuma.mp3"));
		attendre(() -> sketch.sample2.position() > 0);
		JFrame fenetre = sketch.windo.frame;
		PENSE_BETE.MyApplet apl = (PENSE_BETE.MyApplet) sketch.windo.applet;
		assertEquals("POST_IT", fenetre.getTitle());
		assertEquals(JFrame.EXIT_ON_CLOSE, fenetre.getDefaultCloseOperation());
		assertEquals(new Dimension(PENSE_BETE.largeur, PENSE_BETE.hauteur), apl.getSize());
		// The applet must hold the very fond object, at full width.
		assertSame(PENSE_BETE.fond, apl.pic);
		assertEquals(PENSE_BETE.largeur, apl.pic.width);
	}

	@Test
	@Order(6)
	void creeFenetreCouvreLEcranDeLaRealite() throws Exception {
		SwingUtilities.invokeAndWait(PENSE_BETE::creeFenetre);
		// The window is found as the ancestor of imagePanel. Toolkit.getImage caches images by
		// file name, so assertSame passes only if the panel loaded the same path that way.
		JFrame f = (JFrame) SwingUtilities.getWindowAncestor(PENSE_BETE.imagePanel);
		assertTrue(f.isShowing());
		assertEquals(new Dimension(PENSE_BETE.largeur, PENSE_BETE.hauteur), f.getSize());
		Field image = PENSE_BETE.JImagePanel.class.getDeclaredField("image");
		image.setAccessible(true);
		assertSame(Toolkit.getDefaultToolkit().getImage("data/realite.jpg"), image.get(PENSE_BETE.imagePanel));
	}

	@Test
	@Order(7)
	void stopArreteLesSonsEtMinim() throws Exception {
		// stop runs on the event thread, and each audio thread gets up to 10 s to finish before
		// none may remain.
		SwingUtilities.invokeAndWait(sketch::stop);
		for (Thread t : sortiesSon())
			t.join(10000);
		assertEquals(List.of(), sortiesSon());
	}
}
