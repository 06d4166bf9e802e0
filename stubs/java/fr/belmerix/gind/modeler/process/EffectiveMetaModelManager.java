// Stand-in for the modeler's process meta-model manager: the deduction only hands it on to the
// process improvers, so it has no members.
package fr.belmerix.gind.modeler.process;

public class EffectiveMetaModelManager {
}
