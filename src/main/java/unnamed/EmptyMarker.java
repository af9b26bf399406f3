package unnamed;

interface EmptyMarker {}
